package cn.belrimex.app4parents.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.belrimex.app4parents.model.project.Projects;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import me.galrara.httpservice.RequestException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

import retrofit2.http.GET;

/** A service call goes to the server and comes back as the model, or as the error_code's RequestException. */
public class SimpleServiceProviderTest {

    interface ProjectsApi {
        @GET("v1/projects")
        Observable<Projects> getProjects();
    }

    @Rule
    public final MockWebServer server = new MockWebServer();

    private TestObserver<Projects> getProjects(String body) {
        server.enqueue(new MockResponse().setBody(body));
        String baseUrl = server.url("/ParentAPI").toString();
        return SimpleServiceProvider.create().createSafely(baseUrl, ProjectsApi.class)
                .getProjects().test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void bodyComesBackAsModel() throws Exception {
        TestObserver<Projects> observer = getProjects(
                "{\"projects\":[{\"base_url\":\"http://api.example:8081\",\"name\":\"Demo\"}]}");

        observer.assertNoErrors();
        Projects projects = observer.values().get(0);
        assertEquals("Demo", projects.list.get(0).name);
        assertEquals("http://api.example:8081", projects.list.get(0).baseUrl);
        assertEquals("/ParentAPI/v1/projects", server.takeRequest().getPath());
    }

    @Test
    public void errorCodeBodyComesBackAsRequestException() {
        TestObserver<Projects> observer = getProjects(
                "{\"error_code\":30003,\"error\":\"token expired\",\"request\":\"/v1/projects\"}");

        observer.assertError(RequestException.class);
        RequestException e = (RequestException) observer.errors().get(0);
        assertEquals(30003, e.getErrorCode());
        assertEquals("token expired", e.getError());
        assertTrue(e.getRequest().endsWith("/v1/projects"));
    }
}
