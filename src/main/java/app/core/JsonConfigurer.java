package app.core;

import callbacks.UnaryFunction;

import jsonconfig.JsonOptions;

import runtime.LambdaBase;
import runtime.NullChecks;

import values.VoidResult;

/**
 * Configures JSON options for DependencyFactory id 2 by switching the enabled flag on.
 */
public final class JsonConfigurer extends LambdaBase implements UnaryFunction {

    public static final JsonConfigurer INSTANCE = new JsonConfigurer(1);

    @Override
    public final Object invoke(Object obj) {
        JsonOptions options = (JsonOptions) obj;
        // The parameter name passed here appears in the error when options is null.
        NullChecks.checkParameter(options, "$this$Json");
        options.enabled = true;
        // Returns VoidResult because the call is made only for its effect on options.
        return VoidResult.INSTANCE;
    }

    public JsonConfigurer(int i) {
        super(i);
    }
}
