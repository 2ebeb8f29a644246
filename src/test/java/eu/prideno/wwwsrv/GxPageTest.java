package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class GxPageTest {

    @Test
    void rendersPageWithLayoutFragmentAndData() throws Exception {
        WebFixture web = new WebFixture().start();
        String page = web.get("/?name=Ann");
        assertEquals(200, status(page));
        assertEquals("<html><body>\n<p>Hello Ann</p>\n<li>1</li>\n<li>2</li>\n<footer>foot</footer>\n</body></html>\n",
                body(page).replace("\r\n", "\n"));
    }
}
