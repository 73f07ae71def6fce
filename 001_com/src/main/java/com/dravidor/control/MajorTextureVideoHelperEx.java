package com.dravidor.control;

import android.content.Context;
import android.view.TextureView;

/**
 * The helper PlayActivity.start(true) picks. Nothing calls start(true) and nothing tells how
 * this edition differs, so it plays the main video as MajorTextureVideoHelper does.
 */
public class MajorTextureVideoHelperEx extends MajorTextureVideoHelper {

    public MajorTextureVideoHelperEx(TextureView textureView, Context ctx, String videono) {
        super(textureView, ctx, videono);
    }
}
