package me.galrara.gallery;

import me.galrara.appcompat.BaseActivity;

/**
 * Declares no behaviour beyond what BaseActivity provides.
 */
public class PhotoCaptureActivity extends BaseActivity {
}
