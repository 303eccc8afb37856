package me.galrara.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import me.galrara.repository.common.RxTask;

import org.junit.Test;

/** A task's states, which every screen's progress and error views follow. */
public class BaseRepositoryTest {

    @Test
    public void statesSubscribedAfterTheResultStillShowTheOutcome() {
        // The view models subscribe to the result first; a request can fail before they reach the
        // states, as a refused connection does at once.
        RxTask<String> task = new BaseRepository(Schedulers.trampoline()) {
        }.createTask(Observable.<String>error(new IOException("refused")));
        task.result.test().assertComplete().assertNoValues();

        TestObserver<State> states = task.state.test();
        assertEquals(2, states.valueCount());
        assertTrue(states.values().get(0).isRunning());
        assertTrue(states.values().get(1).hasError());
        assertTrue(states.values().get(1).getErrorCause() instanceof IOException);
    }
}
