/*
 * Gives each data binding variable name a fixed int id, counting up densely from 0 to 15.
 * DataBinderMapperImpl in this package turns these ids back into names.
 */
package com.galmebex.tools.snslogin;

public class BR {
    /**
     * In androidx data binding, id 0 (_all) stands for "all properties" when change notifications
     * are sent.
     */
    public static final int _all = 0;

    public static final int bannerList = 1;

    public static final int category = 2;

    public static final int categoryViewModel = 3;

    public static final int channel = 4;

    public static final int episode = 5;

    public static final int memberShipViewModel = 6;

    public static final int position = 7;

    public static final int presenter = 8;

    public static final int publicVariable = 9;

    public static final int style = 10;

    public static final int styleList = 11;

    public static final int subCategory = 12;

    public static final int title = 13;

    public static final int viewModel = 14;

    /**
     * Highest id; the name table in DataBinderMapperImpl is sized 16 to hold ids 0 through 15.
     */
    public static final int vm = 15;
}
