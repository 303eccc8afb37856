package cn.belrimex.app4parents.provider;

import static cn.belrimex.app4parents.testing.AppTesting.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.belrimex.app4parents.model.common.VersionInfo;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.network.service.AppService;
import cn.belrimex.app4parents.network.service.StudentService;

import io.reactivex.observers.TestObserver;

import java.util.concurrent.TimeUnit;

import me.galrara.httpservice.RequestException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request made through DefaultServiceProvider reaches the server and comes back as the model or as the error_code's RequestException. */
@RunWith(RobolectricTestRunner.class)
public class DefaultServiceProviderTest {

    @Test
    public void answerComesBackAsModel() {
        VersionInfo version = AppService.create(app()).getVersion().blockingFirst();
        assertEquals("4.6.0", version.versionName);
        assertTrue(version.updateDate > 0);
    }

    @Test
    public void errorCodeBodyComesBackAsRequestException() {
        // Nobody is signed in, so the request carries no token.
        TestObserver<Student> observer = StudentService.create(app()).showProfile("s1").test()
                .awaitDone(10, TimeUnit.SECONDS);
        observer.assertError(RequestException.class);
        RequestException e = (RequestException) observer.errors().get(0);
        assertEquals(30003, e.getErrorCode());
        assertTrue(e.getRequest().endsWith("v1/students/s1/profile"));
    }
}
