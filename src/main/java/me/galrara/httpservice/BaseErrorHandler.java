/*
 * Contract for handling a Throwable, with an overload that also receives a PublishSubject of
 * strings.
 */
package me.galrara.httpservice;

import io.reactivex.subjects.PublishSubject;

public interface BaseErrorHandler {

    void handle(Throwable e);

    void handle(Throwable e, PublishSubject<String> onErrorEmitter);

}
