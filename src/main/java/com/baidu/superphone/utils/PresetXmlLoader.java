/*
 * Lazily creates one shared loader that builds a DOM DocumentBuilder and parses the bundled asset
 * preset/preset_file.xml into a Document kept for later reads. The constructor must call
 * createBuilder before loadPresetXml, because parsing uses that builder. Callers reach the data
 * through getInstance(context).getRootElement(). Only the Context given on the first getInstance
 * call is used to open the asset; contexts passed later are ignored.
 */
package com.baidu.superphone.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The XML file loader for the preset of the application
 * 
 */
public final class PresetXmlLoader {
  private static volatile PresetXmlLoader instance = null;

  private DocumentBuilder builder = null;

  private Document document = null;

  private Context context;

  private PresetXmlLoader(Context context) {
    this.context = context;
    this.createBuilder();
    this.loadPresetXml();
  }

  public static PresetXmlLoader getInstance(Context context) {
    if (null == instance) {
      instance = new PresetXmlLoader(context);
    }
    return instance;
  }

  /**
   * Create a DocumentBuilder
   */
  private void createBuilder() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      this.builder = factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
    }
  }

  /**
   * Load the preset XML file from "assets/preset/preset_file.xml"
   */
  private void loadPresetXml() {
    try (InputStream presetIn = this.context.getAssets().open("preset/preset_file.xml")) {
      this.document = this.builder.parse(presetIn);
    } catch (IOException e) {
    } catch (SAXException e) {
    }
  }

  /**
   * If the asset could not be opened or parsed, document is still null here, so dereferencing it
   * throws NullPointerException.
   */
  public Element getRootElement() {
    return this.document.getDocumentElement();
  }
}
