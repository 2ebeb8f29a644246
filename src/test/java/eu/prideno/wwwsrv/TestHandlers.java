package eu.prideno.wwwsrv;

import eu.prideno.wwwsrv.annotations.Action;
import eu.prideno.wwwsrv.annotations.Data;
import eu.prideno.wwwsrv.annotations.FlatTimeout;
import eu.prideno.wwwsrv.annotations.JsonApiCall;
import eu.prideno.wwwsrv.annotations.JsonErrors;
import eu.prideno.wwwsrv.annotations.Published;
import eu.prideno.wwwsrv.annotations.RedirectWhenNoSession;
import eu.prideno.wwwsrv.annotations.Route;
import eu.prideno.wwwsrv.annotations.SessionRequired;

import java.io.IOException;
import java.util.List;

/** Handler classes of the web tests, all under scope "action". */
public class TestHandlers {

    static final List<Class<? extends BaseCodeHandler>> ALL = List.of(Calc.class, Page.class, Routes.class,
            Auth.class, Secret.class, Member.class, Locked.class);

    public static class TestSession extends BaseSession {
        @Published
        public String getColor() {
            return "blue";
        }
    }

    public static class SubSession extends TestSession {
    }

    public static class OtherSession extends BaseSession {
    }

    public static class Sum {
        int a, b;
    }

    public static class SumResult {
        int sum;
    }

    static void answer(BaseCodeHandler h, String text) throws IOException {
        h.getHttpExchange().sendResponse(200, "OK", "text/plain", text);
    }

    @Route("calc")
    public static class Calc extends BaseCodeHandler {
        static volatile int lastPing;

        @JsonApiCall
        public SumResult add(Sum s) {
            SumResult r = new SumResult();
            r.sum = s.a + s.b;
            return r;
        }

        @Action("ping/{n}")
        public void ping(int n) {
            lastPing = n;
        }

        @Action
        public void fail() {
            throw new IllegalStateException("boom");
        }

        @FlatTimeout(300)
        @Action
        public void bad() {
            throw new ErrorResult(400, "Bad");
        }

        @FlatTimeout(300)
        @Action
        public void quick() {
        }

        @JsonErrors
        @Action
        public void conflict() {
            throw new ErrorResult(409, "Conflict");
        }
    }

    @Route("page")
    public static class Page extends BaseCodeHandler {
        @Data
        public void rows() {
            getData().inlineCollection("rows").addRecord().set("n", "1").addRecord().set("n", "2");
            getData().inlineCollection("cols").addRecord().set("c", "a").addRecord().set("c", "b");
            getData().inlineCollection("empty");
        }
    }

    @Route("r")
    public static class Routes extends BaseCodeHandler {
        @Action("{id}/y")
        public void idY(String id) throws IOException {
            answer(this, "idY " + id);
        }

        @Action("x/{p}/z")
        public void xz(String p) throws IOException {
            answer(this, "xz " + p);
        }

        @Action("lit/{q}")
        public void lit(String q) throws IOException {
            answer(this, "lit " + q);
        }

        @Action("{id}/w")
        public void idW(String id) throws IOException {
            answer(this, "idW " + id);
        }
    }

    @Route("auth")
    public static class Auth extends BaseCodeHandler {
        @Action("login/{kind}")
        public void login(String kind) {
            BaseSession s = kind.equals("sub") ? new SubSession() : kind.equals("other") ? new OtherSession() : new TestSession();
            s.register();
            s.addPermission("admin");
            s.getSessionValues().put("k", "v");
            getHttpExchange().getResponseHeaders().put("Set-Cookie",
                    "session_id_" + getHttpExchange().getLocalAddress().getPort() + "=" + s.getId());
        }

        @Action
        public void who() throws IOException {
            answer(this, getSession() == null ? "none" : getSession().getClass().getSimpleName());
        }

        @Action
        public void logout() {
            getSession().forget();
        }
    }

    @Route("secret")
    @SessionRequired(TestSession.class)
    public static class Secret extends BaseCodeHandler {
        @Action
        public void get() {
        }
    }

    @Route("member")
    @RedirectWhenNoSession("~/login.gx")
    public static class Member extends BaseCodeHandler {
        @Action
        public void home() {
        }
    }

    @Route("locked")
    public static class Locked extends BaseCodeHandler {
        static volatile boolean ran;

        @Override
        protected boolean authenticate() {
            return false;
        }

        @Action
        public void run() {
            ran = true;
        }
    }
}
