/*
 * Fills a Service's YelpAPIClient field from a provider. create or the constructor stores the
 * provider. Each call to injectMembers then asks the provider for a client and assigns it to the
 * given instance.
 */
package evnora.trackmycar.networking.services;

import dagger.MembersInjector;

import evnora.trackmycar.networking.YelpAPIClient;

import javax.inject.Provider;

public final class Service_MembersInjector implements MembersInjector<Service> {
  private final Provider<YelpAPIClient> mYelpApiClientProvider;

  public Service_MembersInjector(Provider<YelpAPIClient> mYelpApiClientProvider) {
    assert mYelpApiClientProvider != null;
    this.mYelpApiClientProvider = mYelpApiClientProvider;
  }

  public static MembersInjector<Service> create(Provider<YelpAPIClient> mYelpApiClientProvider) {
    return new Service_MembersInjector(mYelpApiClientProvider);
  }

  @Override
  public void injectMembers(Service instance) {
    // A null instance fails with a NullPointerException before the provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mYelpApiClient = mYelpApiClientProvider.get();

  }

  /**
   * Static form that sets the field on a given instance without building an injector object.
   */
  public static void injectMYelpApiClient(Service instance, Provider<YelpAPIClient> mYelpApiClientProvider) {
    instance.mYelpApiClient = mYelpApiClientProvider.get();
  }
}
