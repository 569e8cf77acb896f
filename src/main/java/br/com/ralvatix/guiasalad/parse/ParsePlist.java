/*
 * Turns plist XML text into a list of ModelRevista, one for each dict that is not nested inside
 * another dict. parsePlist builds a DOM through XMLfromString and then fills each model by calling
 * searchKey once per field. searchKey finds the key element among the dict's direct children and
 * reads the following string element through getValue. Parse failures are logged and produce an
 * empty list instead of an exception. The instance holds no state, so one object can be reused for
 * any number of calls.
 */
package br.com.ralvatix.guiasalad.parse;

import br.com.ralvatix.guiasalad.model.ModelRevista;
import br.com.ralvatix.guiasalad.util.UtilLog;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

// Faz o parser da resposta em formato plist, isto é, um xml, e pega os valores dos elementos
public class ParsePlist {

    static final String PLIST_DICT      = "dict";
    static final String PLIST_ARRAY     = "array";
    static final String PLIST_KEY       = "key";
    static final String PLIST_STRING    = "string";
    static final String PLIST_DATE      = "date";

    /**
     * Key texts are matched exactly and case-sensitively, spaces included, against the text of
     * each key element.
     */
    static final String KEY_ID  = "Id";
    static final String KEY_TITULO = "Title";
    static final String KEY_MES = "Month";
    static final String KEY_ANO = "Year";
    static final String KEY_EDICAO = "Edition";
    static final String KEY_URLCAPA = "Cover URL";
    static final String KEY_URLARQUIVO = "Pdf URL";
    static final String KEY_NOMEARQUIVO = "Pdf Name";
    static final String KEY_AUTENTICA = "Authenticate";
    static final String KEY_AUTENTICA_ID = "Authenticate ID";

    public ParsePlist()
    {

    }

    // Passa por cada elemento do tipo "dict" e para cada elemento do tipo "key", se for um dos valores
    // que precisamos o metodo searchKey devolue o valor contido no elemento "string" logo apos.
    public ArrayList<ModelRevista> parsePlist(String plist)
    {
        int i = 0;
        ArrayList<ModelRevista> dataModels = new ArrayList<ModelRevista>();
        ModelRevista item;

        Document doc = XMLfromString(plist);
        if (doc == null)
        {
            // An empty list is returned both when parsing fails and when the XML has no dicts, so
            // the caller cannot tell the two apart.
            return dataModels;
        }
        // Matches every dict in document order; a dict nested in another dict is not an item.
        NodeList nodes_dict = doc.getElementsByTagName(PLIST_DICT);

        for (i = 0; i < nodes_dict.getLength(); i++)
        {
            Node node = nodes_dict.item(i);
            // Example: in <plist><array><dict>…</dict><dict>…</dict></array></plist> both dicts
            // have an array as parent and give two items. A root <plist><dict> also gives one
            // item, because its parent is plist.
            if(node.getNodeType() == Node.ELEMENT_NODE && !node.getParentNode().getNodeName().equals(PLIST_DICT))
            {
                Element dict = (Element)nodes_dict.item(i);

                // A key that is not found gives "".
                item = new ModelRevista();
                item.setMagazineID(searchKey(dict, KEY_ID));
                item.setMagazineTitle(searchKey(dict, KEY_TITULO));
                item.setMagazineEdition(searchKey(dict, KEY_EDICAO));
                item.setMagazineMonth(searchKey(dict, KEY_MES));
                item.setMagazineYear(searchKey(dict, KEY_ANO));
                item.setMagazineUrlCover(searchKey(dict, KEY_URLCAPA));
                item.setMagazineUrlFile(searchKey(dict, KEY_URLARQUIVO));
                item.setMagazineFileName(searchKey(dict, KEY_NOMEARQUIVO));
                // searchKey never returns null, so equals is always callable here. A plist boolean
                // element such as <true/> is not a string element and therefore reads as false.
                item.setMagazineAuthenticate(searchKey(dict, KEY_AUTENTICA).equals("true"));
                item.setMagazineAuthenticateId(searchKey(dict, KEY_AUTENTICA_ID));

                dataModels.add(item);
            }
        }

        return dataModels;
    }

    /**
     * Returns the text of the string element that directly follows the matching key among the
     * dict's own children, or "" when that value is not a string or the key is absent.
     */
    private String searchKey(Element dict, String key)
    {
        String encontrou = "";
        Node eleKey = null;
        Node eleValue = null;

        for(eleKey = dict.getFirstChild(); eleKey != null; eleKey = eleKey.getNextSibling())
        {
            if(eleKey.getNodeType() == Node.ELEMENT_NODE && eleKey.getNodeName().equals(PLIST_KEY)
                    && getValue((Element)eleKey, PLIST_KEY).equals(key))
            {
                // Steps past whitespace text and comment nodes between the closing key tag and the
                // value, so indented XML still finds the value element.
                eleValue = eleKey.getNextSibling();
                while(eleValue != null && eleValue.getNodeType() != Node.ELEMENT_NODE)
                    eleValue = eleValue.getNextSibling();
                if(eleValue != null && eleValue.getNodeName().equals(PLIST_STRING))
                    encontrou = getValue((Element)eleValue, PLIST_STRING);
                // Only the first matching key counts; a duplicate key later in the same dict is
                // ignored.
                break;
            }
        }

        return encontrou;
    }

    private Document XMLfromString(String xml){

        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setExpandEntityReferences(false);

        // Desativa entidades externas quando o parser suporta essas opcoes
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e) {
            UtilLog.LOGE("Error: ", "XML parse error: " + e.getMessage());
        }

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // A null xml makes the StringReader constructor throw NullPointerException, which none
            // of the catches below handle.
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);
        }
        catch (ParserConfigurationException e) {
            UtilLog.LOGE("Error: ", "XML parse error: " + e.getMessage());
        }
        catch (SAXException e) {
            UtilLog.LOGE("Error: ", "Wrong XML file structure: " + e.getMessage());
        }
        catch (IOException e) {
            UtilLog.LOGE("Error: ", "I/O exeption: " + e.getMessage());
        }

        // This is null if any of the exceptions above was caught.
        return doc;
    }

    /**
     * Returns the value of the first direct child whose type is TEXT_NODE, or "" if there is none.
     * A value inside a CDATA section has a different node type, so it reads as "". An empty
     * element such as <string/> takes the else branch and also gives "".
     */
    private String getValue(Element item, String tagName) {
        String strResponse = "";

        if(item != null)
        {
            if(item.hasChildNodes())
            {
                Node kid;
                for(kid = item.getFirstChild(); kid != null; kid = kid.getNextSibling())
                {
                    if(kid.getNodeType() == Node.TEXT_NODE)
                    {
                        strResponse = kid.getNodeValue();
                        break;
                    }
                }
            }
            else
            {
                NodeList n;
                n = item.getChildNodes();

                if(n.item(0) != null)
                {
                    if(n.item(0).getNodeValue() != null)
                        strResponse = n.item(0).getNodeValue();
                    else
                        strResponse = "";
                }
            }
        }

        return strResponse;
    }
}
