/*
 * Provides a page fragment whose only button, when clicked, reads index 10 of an empty array, so
 * the click throws an uncaught ArrayIndexOutOfBoundsException.
 */
package com.wellebex.gmubase.widget;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.wellebex.gmubase.R;

public class CrashTest extends PageBaseFragment  {
    Button btnHello;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = View.inflate(getActivity(), R.layout.hlgb_activity_crash_test,null);
        btnHello = (Button) main.findViewById(R.id.btn_hello);
        btnHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The array has length zero, so the index throws before Log.i ever runs.
                int[] crat = new int[0];
                Log.i("CrashTest", "onClick: "+crat[10]);
            }
        });
        return main;
    }

    /**
     * Left empty; all setup happens in onCreateContentView.
     */
    @Override
    protected void onInitPage() {

    }




}
