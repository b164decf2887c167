package com.gallavik.toolbox.spirtechmodule.utils.security.factory;

import com.gallavik.toolbox.spirtechmodule.utils.security.impl.SecurityBuilderImpl;
import com.gallavik.toolbox.spirtechmodule.utils.security.model.SecurityBuilder;

public class SecurityBuilderFactory {

    /**
     * A builder with the default parameters and the given key.
     */
    public static SecurityBuilder create(String key) {
        return new SecurityBuilderImpl(key);
    }
}
