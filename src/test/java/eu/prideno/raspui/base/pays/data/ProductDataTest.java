package eu.prideno.raspui.base.pays.data;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ProductDataTest {

    static void addForm(ProductData pd, String name, String xml) throws Exception {
        ProductForm form = pd.addForm(name, name);
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("p");
        for (int i = 0; i < nodes.getLength(); i++) {
            ProductParameter p = new ProductParameter((Element) nodes.item(i));
            form.getParameters().put(p.getName(), p);
        }
    }

    @Test
    void clientDataFromForms() throws Exception {
        ProductData pd = new ProductData("7", "op", "Invoice");
        addForm(pd, "client", "<f><p name='clientName' value='Jan'/><p name='clientCity' value='Gda\u0144sk' required='m'/>"
                + "<p name='account' type='I'/><p name='note' type='X'/></f>");
        addForm(pd, "doc", "<f><p name='docNo' value='D-1'/></f>");

        assertEquals("Gda\u0144sk", pd.getParameter("CLIENTCITY"));
        JsonObject js = new Gson().toJsonTree(pd.getClientData()).getAsJsonObject();
        assertEquals("Jan", js.get("firstName").getAsString());
        assertEquals("Gda\u0144sk", js.get("city").getAsString());
        assertEquals("D-1", js.get("id").getAsString());
        assertEquals("Invoice", js.get("document").getAsString());

        addForm(pd, "more", "<f><p name='clientFirstName' value='Anna'/></f>");
        assertEquals("Anna", new Gson().toJsonTree(pd.getClientData()).getAsJsonObject().get("firstName").getAsString());

        ProductForm client = pd.getProductForm("CLIENT");
        assertTrue(client.getParameters().get("clientCity").isMendatory());
        assertFalse(client.getParameters().get("clientName").isMendatory());
        assertEquals(ProductParameterType.Iban, client.getParameters().get("account").getType());
        assertEquals(ProductParameterType.Text, client.getParameters().get("note").getType());
    }
}
