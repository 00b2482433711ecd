/*
 * Gson fills rs from the answer's rs array; without that field the list stays empty, not null.
 */
package com.calvirio.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The brands of one device type.
 */
public class BrandResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    private List<Brand> rs = new ArrayList<Brand>();

    public List<Brand> getRs() {
        return rs;
    }
}
