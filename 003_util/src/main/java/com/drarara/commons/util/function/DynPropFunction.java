/*
 * Reads the property named at construction from each input with
 * InvocationUtils.getPropertyUsingGetters, and returns it cast unchecked to T.
 */
package com.drarara.commons.util.function;

import com.drarara.commons.util.invocation.InvocationUtils;

public class DynPropFunction<F, T> implements Function<F, T> {
    private String mPropName;

    public DynPropFunction(String pPropName) {
        mPropName = pPropName;
    }

    @Override
    public T apply(F pInput) {
        return (T) InvocationUtils.getPropertyUsingGetters(pInput, mPropName);
    }

}
