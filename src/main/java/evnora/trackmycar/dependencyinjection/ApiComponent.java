package evnora.trackmycar.dependencyinjection;

import dagger.Component;

import evnora.trackmycar.networking.services.Service;

import javax.inject.Singleton;

/**
 * Singleton component built from ApiModule; every class that needs injection must have its own
 * inject method listed here.
 */
@Singleton
@Component(modules = {ApiModule.class})
public interface ApiComponent {

    //add void inject(TargetClass target) for each class we want to inject

    void inject(Service target);

}
