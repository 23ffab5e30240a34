package com.ellaza.android.control;

/**
 * The app's activity base: AppBaseActivity's page stack and init sequence; the launcher's
 * MainActivity extends it. Permission requests go through XPermissionManager, built on it.
 */
public abstract class AppActivity extends AppBaseActivity {
}
