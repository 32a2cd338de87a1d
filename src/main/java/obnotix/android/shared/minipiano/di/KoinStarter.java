/*
 * Configures a Koin application when invoked with it. It turns Koin's Android logging off,
 * registers the application context, and loads the shared module and then the piano module. Last,
 * it loads one more class by name through the context's class loader and asks that class to load
 * its own modules, so those modules are added after the two fixed ones.
 */
package obnotix.android.shared.minipiano.di;

import android.content.Context;

import java.lang.reflect.Constructor;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.logger.Level;

import obnotix.android.shared.di.AppModule;

final class KoinStarter extends Lambda implements Function1 {
    final Context context;

    @Override
    public final Object invoke(Object value) {
        try {
            invoke((KoinApplication) value);
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Class loading and reflection throw checked exceptions that the Function1 signature
            // cannot declare, so rethrow passes them to the caller unwrapped.
            throw rethrow(throwable);
        }
    }

    private Unit invoke(KoinApplication koin) throws Exception {
        Intrinsics.checkNotNullParameter(koin, "");
        KoinExtKt.androidLogger(koin, Level.NONE);
        Context applicationContext = this.context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "");
        KoinExtKt.androidContext(koin, applicationContext);
        koin.modules(AppModule.getModule());
        koin.modules(KoinModules.getModule());
        Class<?> loadClass = this.context.getClassLoader().loadClass("obnotix.android.koin.ActualKoin");
        Intrinsics.checkNotNullExpressionValue(loadClass, "");
        Constructor<?>[] declaredConstructors = loadClass.getDeclaredConstructors();
        Intrinsics.checkNotNullExpressionValue(declaredConstructors, "");
        // This works only when the first declared constructor takes no arguments, because it is
        // called with an empty argument array and getDeclaredConstructors has no guaranteed order.
        Object newInstance = ((Constructor) ArraysKt.first((Object[]) declaredConstructors)).newInstance(new Object[0]);
        Intrinsics.checkNotNull(newInstance);
        ((ModuleLoader) newInstance).loadModules();
        return Unit.INSTANCE;
    }

    KoinStarter(Context applicationContext) {
        super(1);
        this.context = applicationContext;
    }

    // Throws any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
