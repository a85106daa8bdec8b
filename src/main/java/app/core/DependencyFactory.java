/*
 * Supplies a value chosen by the id given at construction. It can return the shared dispatcher or
 * the lazily built network client, each passed through ProvisionChecks first. It can also return a
 * JSON instance configured by JsonConfigurer, or a fresh CloseableManager, AudioSettings or
 * AudioOptions. Ids 4 to 7 yield null.
 */
package app.core;

import audio.AudioOptions;
import audio.AudioSettings;

import checks.ProvisionChecks;

import dispatch.DispatcherHolder;

import exec.WorkDispatcher;

import http.NetworkClient;

import inject.ValueSupplier;

import json.JsonFactory;

import memory.CloseableManager;

public final class DependencyFactory implements ValueSupplier {

    /**
     * DEFAULT uses id 0, which has no case of its own, so it falls to the default branch and
     * supplies the network client.
     */
    public static final DependencyFactory DEFAULT = new DependencyFactory(0);
    public final int id;

    public DependencyFactory(int i) {
        this.id = i;
    }

    @Override
    public Object get() {
        switch (this.id) {
            case 1:
                WorkDispatcher dispatcher = DispatcherHolder.shared;
                ProvisionChecks.checkProvided(dispatcher);
                return dispatcher;
            case 2:
                return JsonFactory.create(JsonConfigurer.INSTANCE);
            case 3:
                // Cases 3, 11 and 12 build a new object on each get rather than sharing one.
                return new CloseableManager();
            case 4:
                return null;
            case 5:
                return null;
            case 6:
                return null;
            case 7:
                return null;
            case 11:
                return new AudioSettings();
            case 12:
                return new AudioOptions();
            default:
                NetworkClient value = (NetworkClient) OkHttpHolder.okHttpLazy.getValue();
                ProvisionChecks.checkProvided(value);
                return value;
        }
    }

    // The second argument is ignored
    public DependencyFactory(int i, Object o) {
        this.id = i;
    }
}
