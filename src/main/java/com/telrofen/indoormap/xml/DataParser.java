/*
 * Contract that turns an input stream into a list of MapBenconInfo and turns such a list back into
 * a string.
 */
package com.telrofen.indoormap.xml;

import com.telrofen.indoormap.ibencon.MapBenconInfo;

import java.io.InputStream;
import java.util.List;

public interface DataParser {

        /**
         * Parsing stage
         */
    List<MapBenconInfo> parse(InputStream in) throws Exception;

        /**
         * Serialize stage
         */
    String serialize(List<MapBenconInfo> persons) throws Exception;
    
}
