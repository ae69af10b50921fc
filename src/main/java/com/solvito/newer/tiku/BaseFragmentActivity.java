package com.solvito.newer.tiku;

/**
 * Base of the screens that host fragments; it themes and tracks itself like BaseActivity, so
 * such a screen is both kinds at once.
 */
public class BaseFragmentActivity extends BaseActivity {
}
