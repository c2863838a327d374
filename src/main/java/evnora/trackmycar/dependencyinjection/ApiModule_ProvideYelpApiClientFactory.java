/*
 * Supplies YelpAPIClient instances as a Dagger Factory by calling provideYelpApiClient on the
 * ApiModule it was built with; create wraps a module, and each get call runs the provider method
 * again.
 */
package evnora.trackmycar.dependencyinjection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import evnora.trackmycar.networking.YelpAPIClient;

public final class ApiModule_ProvideYelpApiClientFactory  implements Factory<YelpAPIClient>{

    private final ApiModule module;

    public ApiModule_ProvideYelpApiClientFactory(ApiModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public YelpAPIClient get() {
        // A null from the provider becomes a NullPointerException carrying this message instead of
        // being returned.
        return Preconditions.checkNotNull(
                module.provideYelpApiClient(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<YelpAPIClient> create(ApiModule module) {
        return new ApiModule_ProvideYelpApiClientFactory(module);
    }

    /**
     * Proxies {@link ApiModule#provideYelpApiClient()}.
     */
    public static YelpAPIClient proxyProvideYelpApiClient(ApiModule instance) {
        // Unlike get, this returns the provider's result with no null check.
        return instance.provideYelpApiClient();
    }
}
