package com.calvirio.sdk.model;

import java.io.Serializable;

/**
 * What every answer of the IR cloud is; listeners get it and cast to the answer they asked for.
 */
public class BaseResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
