package com.solvito.newer.tiku.test_activity;

import com.solvito.newer.tiku.BaseActivity;

/** Opened only; its title comes from the manifest. */
public class AboutActivity extends BaseActivity {
}
