package com.dz.financing.home;

import com.dz.financing.base.BaseActivity;

public class PhonebookActivity extends BaseActivity {
}
