package org.libsdl.app;

import com.dormenix.ui.BaseActivity;

/**
 * Stand-in for SDL's Android Java glue (not served). LivePlayActivity uses none of SDL's own
 * members, only those of the RT kit's BaseActivity that the vendor's copy extended.
 */
public abstract class SDLActivity extends BaseActivity {
}
