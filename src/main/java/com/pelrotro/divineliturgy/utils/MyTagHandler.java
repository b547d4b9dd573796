package com.pelrotro.divineliturgy.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for Html.fromHtml. Html already keeps the text inside tags it does not know; this
 * handler adds no formatting of its own, so such tags are simply dropped around their text.
 */
public class MyTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }
}
