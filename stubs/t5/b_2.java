// Stand-in for Kotlin's obfuscated ResultKt: createFailure.
package t5;

import kotlin.ResultKt;

public final class b_2 {

    public static Object f(Throwable exception) {
        return ResultKt.createFailure(exception);
    }
}
