/*
 * Subclass of the support library FileProvider, adding no behavior.
 */
package com.wellebex.imageacquisition.dao;

import android.support.v4.content.FileProvider;

public class ImageFileProvider extends FileProvider {
}
