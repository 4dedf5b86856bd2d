/*
 * Reads an OPML stream into a tree of Idea objects using a SAX parser. parse drives OpmlHandler,
 * whose start and end callbacks keep currentIdea as a cursor. The head element creates the root,
 * each outline adds a child under the cursor and moves into it, and each closing outline moves
 * back to the parent. Text collected between tags fills the root's title, and note attributes or
 * note-typed outlines set the current idea's note. Input is ignored once the cursor climbs above
 * the root.
 */
package app.sharing;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.model.ColorTheme;
import app.model.ColorVariation;
import app.model.ContentType;
import app.model.Idea;
import app.common.Logger2;

public class OpmlParser {

    public OpmlParser() {
    }


    public Idea parse(InputStream stream) throws Exception {

        Logger2.buffer.write("OPMLParser", ">>readFrom: Starting reading OPML from stream");

        OpmlHandler handler = new OpmlHandler();

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which every element check in the
        // handler compares against.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlReader = parser.getXMLReader();
        xmlReader.setContentHandler(handler);
        // External entities are never loaded
        xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

        InputSource source = new InputSource(stream);
        xmlReader.parse(source);
        // Stays null when the document contains no head or outline element.
        Idea rootIdea = handler.rootIdea;


        Logger2.buffer.write("OPMLParser", "<<readFrom: Finished reading, got idea =" + rootIdea);

        return rootIdea;
    }



    public class OpmlHandler extends DefaultHandler {


        /**
         * Cleared at each start tag, so at a closing title tag it holds only the title's
         * characters.
         */
        public StringBuffer text = new StringBuffer();

        public Idea rootIdea;
        /**
         * Cursor into the tree: the idea that the next outline becomes a child of.
         */
        public Idea currentIdea;


        /**
         * Creates a text idea and attaches it under currentIdea, or makes it the root if there is
         * none yet, then moves the cursor onto it. A child's color comes from its position among
         * its siblings. With 2 siblings already present the index is 3, wrapped by the grid's
         * column count or by the parent theme's color count.
         */
        public void addIdea(String text) {

            Idea i = new Idea(ContentType.TEXT);
            i.text = text;
            i.colorVariation = ColorVariation.VaryingColors;


            if(rootIdea==null) {
                rootIdea = i;
                int index = 0;
                i.color = ColorTheme.getStandardGrid().getGridColor(index, 0);

            } else {

                if(!currentIdea.hasStyle()) {
                    int index = (currentIdea.children.size() + 1) %
                            ColorTheme.getStandardGrid().columns;
                    i.color = ColorTheme.getStandardGrid().getGridColor(index, 0);
                } else {
                    ColorTheme colorTheme = currentIdea.getColor().theme;
                    int index = (currentIdea.children.size() + 1) % colorTheme.getColorCount();
                    i.color = colorTheme.getColorAt(index);
                }

                currentIdea.addChild(i);
            }

            currentIdea = i;
        }

        /**
         * Set once the cursor walks above the root; every later callback then returns at once,
         * keeping the tree built so far.
         */
        public boolean stopped;

        /**
         * We want to skip <outline type="note"> too, so just set flag "skip next end"
         */
        public boolean skipNext;


        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {

            if(stopped) return;

            text.append(ch,start,length);
        }

        @Override
        public void endDocument() throws SAXException {

            Logger2.buffer.write("OPMLParser", "<<endDocument");
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {

            if(stopped) return;

            if(skipNext) {
                skipNext = false;
                return;
            }


            if(localName.equalsIgnoreCase("outline")) {
                // If no head element came first, the first outline became the root, so closing it
                // ends parsing here and later top-level outlines are dropped.
                currentIdea = currentIdea.getParent();

                if(currentIdea==null) {
                    Logger2.buffer.write("OPMLParser", "--endElement: WARNING: We are outside root element. Ignoring rest but keeping what we found so far");
                    stopped = true;
                    return;
                }

            } else if(localName.equalsIgnoreCase("title")) {
                // A closing head tag moves nothing, so the cursor is still on the root and a title
                // inside head names the root.
                if( currentIdea==rootIdea) {
                    currentIdea.text = text.toString();
                } else {
                    Logger2.buffer.write("OPMLParser", "--endElement: WARNING: Found 'title' element outside root element");
                }

            }

        }

        @Override
        public void startDocument() throws SAXException {

            Logger2.buffer.write("OPMLParser", ">>startDocument");
        }

        @Override
        public void startElement(String uri, String localName,
                                 String name, Attributes attributes) throws SAXException {

            if(stopped) return;

            text.setLength(0);

            if(localName.equalsIgnoreCase("head")) {

                // Add an idea
                Logger2.buffer.write("OPMLParser", "--startElement: Inside 'head' element");

                addIdea(null);

            } else if(localName.equalsIgnoreCase("outline")) {

                // A note outline adds no idea; its text attribute becomes the note of the idea the
                // cursor is on.
                if("note".equalsIgnoreCase(attributes.getValue("type"))) {
                    String note = attributes.getValue("text");


                    // Apply note to current idea
                    if (currentIdea != null) {
                        currentIdea.note = note;
                    }

                    // Skip the outline closing tag:
                    skipNext = true;


                } else {

                    addIdea(attributes.getValue("text"));

                    // The idea just added is now the cursor, so its _note attribute attaches to
                    // it, setting the note to null when the attribute is absent.
                    String note = attributes.getValue("_note");


                    // Apply note to current idea
                    if (currentIdea != null) {
                        currentIdea.note = note;
                    }
                }

            } else if(localName.equalsIgnoreCase("body")) {


                Logger2.buffer.write("OPMLParser", "--startElement: Inside 'body' element");

            } else if(localName.equalsIgnoreCase("opml")) {

                Logger2.buffer.write("OPMLParser", "--startElement: Inside 'opml' element");

            } else if(localName.equalsIgnoreCase("title")) {

                Logger2.buffer.write("OPMLParser", "--startElement: Inside 'title' element");

            } else {
                Logger2.buffer.write("OPMLParser", "--startElement: WARNING: Unknown element");
            }
        }


    }
}
