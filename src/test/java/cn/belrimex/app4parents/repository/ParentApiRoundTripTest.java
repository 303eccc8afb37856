package cn.belrimex.app4parents.repository;

import static cn.belrimex.app4parents.testing.AppTesting.*;
import static cn.belrimex.app4parents.ui.sport.SportsTesting.sum;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.model.exercise.steps.StepsDaily;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parentapi.ParentApiServer;

/** Signs up with a seeded student, signs in and reads the student's steps of today through the app's repositories. */
@RunWith(RobolectricTestRunner.class)
public class ParentApiRoundTripTest {

    @Test
    public void signsUpSignsInAndReadsTodaysSteps() {
        Application app = app();
        String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
        AccountsRepository accounts = AccountsRepository.create(app);
        accounts.requestCaptchaForRegister(phone).result.blockingFirst();
        AuthToken signedUp = accounts.signUp(phone, "secret7", ParentApiServer.lastCode(phone), "20230215", "张浩然")
                .result.blockingFirst();
        assertEquals(phone, signedUp.username);

        AuthToken token = signIn(phone, "secret7");
        assertEquals(signedUp.uid, token.uid);
        assertEquals("s3", UsersRepository.create(app).showWatchlist(token.uid).result.blockingFirst().get(0).id);

        StepsDaily steps = ExerciseDataRepository.create(app).showStepsDaily("s3", new Date()).result.blockingFirst();
        assertEquals(sum("s3", 0, "steps"), steps.series.steps.stream().mapToInt(Integer::intValue).sum());
    }
}
