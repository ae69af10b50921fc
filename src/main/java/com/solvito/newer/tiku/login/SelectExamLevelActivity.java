package com.solvito.newer.tiku.login;

import com.solvito.newer.tiku.BaseActivity;

/** Opened only; its title comes from the manifest. */
public class SelectExamLevelActivity extends BaseActivity {
}
