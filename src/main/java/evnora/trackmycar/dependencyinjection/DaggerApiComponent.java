/*
 * Wires an ApiModule into Service instances. The Builder requires a module, initialize wraps the
 * module's client factory in a once-per-component provider, and inject hands that provider's
 * client to a Service through its members injector. Every Service injected by one component
 * therefore shares one YelpAPIClient.
 */
package evnora.trackmycar.dependencyinjection;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import evnora.trackmycar.networking.YelpAPIClient;
import evnora.trackmycar.networking.services.Service;
import evnora.trackmycar.networking.services.Service_MembersInjector;

import javax.inject.Provider;

/**
 * ApiComponent built from an ApiModule: one client per component, injected into each Service.
 */
public final class DaggerApiComponent implements ApiComponent {
  private Provider<YelpAPIClient> provideYelpApiClientProvider;

  private MembersInjector<Service> serviceMembersInjector;

  private DaggerApiComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The provider has to be built before the members injector, which takes it as its source of
   * clients.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck makes the @Singleton provider build the client once per component.
    this.provideYelpApiClientProvider =
        DoubleCheck.provider(ApiModule_ProvideYelpApiClientFactory.create(builder.apiModule));

    this.serviceMembersInjector = Service_MembersInjector.create(provideYelpApiClientProvider);
  }

  @Override
  public void inject(Service target) {
    serviceMembersInjector.injectMembers(target);
  }

  public static final class Builder {
    private ApiModule apiModule;

    private Builder() {}

    public ApiComponent build() {
      // build fails at once when apiModule was never called, rather than later when inject needs a
      // client.
      if (apiModule == null) {
        throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerApiComponent(this);
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }
  }
}
