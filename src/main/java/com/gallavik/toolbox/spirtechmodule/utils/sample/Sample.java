package com.gallavik.toolbox.spirtechmodule.utils.sample;

/**
 * Holds no state, so one instance can serve any number of callers.
 */
public class Sample {

    /******************************************************************************************/
    /****************************** P U B L I C    M E T H O D S ****************************/
    /******************************************************************************************/

    public int identity(int i) {
        // Every int, including zero and negatives, comes back unchanged.
        return i;
    }

    /******************************************************************************************/
    /***************************** P R I V A T E    M E T H O D S *****************************/
    /******************************************************************************************/

    private String getName(long k) {
        return "bob";
    }

}
