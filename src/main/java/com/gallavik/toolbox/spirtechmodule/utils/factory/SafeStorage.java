package com.gallavik.toolbox.spirtechmodule.utils.factory;

import com.gallavik.toolbox.spirtechmodule.utils.security.impl.EncryptionHandlerImpl;
import com.gallavik.toolbox.spirtechmodule.utils.security.provider.EncryptionHandler;

public class SafeStorage {

    public static EncryptionHandler createEncryptionHandler() {
        return new EncryptionHandlerImpl();
    }
}
