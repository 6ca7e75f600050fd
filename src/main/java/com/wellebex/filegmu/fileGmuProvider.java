/*
 * Subclasses FileProvider unchanged, giving the module its own provider class.
 */
package com.wellebex.filegmu;

import android.support.v4.content.FileProvider;

public class fileGmuProvider extends FileProvider {
}
