package app.core;

import kotlin.jvm.functions.Function1;

import jsonconfig.JsonOptions;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

/**
 * Configures JSON options for DependencyFactory id 2 by switching the enabled flag on.
 */
public final class JsonConfigurer extends Lambda implements Function1 {

    public static final JsonConfigurer INSTANCE = new JsonConfigurer(1);

    @Override
    public final Object invoke(Object obj) {
        JsonOptions options = (JsonOptions) obj;
        // The parameter name passed here appears in the error when options is null.
        Intrinsics.checkNotNullParameter(options, "$this$Json");
        options.enabled = true;
        // Returns Unit because the call is made only for its effect on options.
        return Unit.INSTANCE;
    }

    public JsonConfigurer(int i) {
        super(i);
    }
}
