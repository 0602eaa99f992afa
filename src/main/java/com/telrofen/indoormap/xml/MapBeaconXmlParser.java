/*
 * Converts between a building's beacon list and XML in both directions. parse turns each beacon
 * element into a MapBenconInfo, and serialize writes the same six attributes back, so parse can
 * read its output again.
 */
package com.telrofen.indoormap.xml;

import android.util.Xml;

import com.telrofen.indoormap.ibencon.MapBenconInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A building's beacon list as XML: &lt;beacons&gt; holding one
 * &lt;beacon sn="" name="" url="" lat="" lon="" floor=""/&gt; per beacon.
 */
public class MapBeaconXmlParser implements DataParser {

	@Override
	public List<MapBenconInfo> parse(InputStream in) throws Exception {
		List<MapBenconInfo> list = new ArrayList<MapBenconInfo>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// Walks the pull events to the end of the document. Only start tags named beacon create
		// entries, so the enclosing beacons element and any other tag are skipped.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "beacon".equals(parser.getName())) {
				// A missing or non-numeric lat, lon or floor throws out of parse, so one bad entry
				// loses the whole list.
				MapBenconInfo info = new MapBenconInfo(parser.getAttributeValue(null, "sn"),
						parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "url"),
						Double.parseDouble(parser.getAttributeValue(null, "lat")),
						Double.parseDouble(parser.getAttributeValue(null, "lon")));
				info.setFloor(Integer.parseInt(parser.getAttributeValue(null, "floor")));
				list.add(info);
			}
		}
		return list;
	}

	@Override
	public String serialize(List<MapBenconInfo> beacons) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Declares UTF-8 and standalone. The text is built in a StringWriter and returned, so
		// writing it out in the declared encoding is left to the caller.
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "beacons");
		for (MapBenconInfo info : beacons) {
			serializer.startTag(null, "beacon");
			serializer.attribute(null, "sn", info.getSn());
			serializer.attribute(null, "name", info.getName());
			serializer.attribute(null, "url", info.getUrl());
			serializer.attribute(null, "lat", String.valueOf(info.getLat()));
			serializer.attribute(null, "lon", String.valueOf(info.getLon()));
			serializer.attribute(null, "floor", String.valueOf(info.getFloor()));
			serializer.endTag(null, "beacon");
		}
		serializer.endTag(null, "beacons");
		serializer.endDocument();
		return writer.toString();
	}
}
