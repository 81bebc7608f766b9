package com.obvevio.tapnsell.shop;

import android.support.v4.app.Fragment;

public class BillingAddressFragment extends Fragment {
}
