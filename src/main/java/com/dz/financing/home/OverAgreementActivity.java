package com.dz.financing.home;

import com.dz.financing.base.BaseActivity;

public class OverAgreementActivity extends BaseActivity {
}
