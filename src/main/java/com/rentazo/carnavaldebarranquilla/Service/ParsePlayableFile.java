package com.rentazo.carnavaldebarranquilla.Service;

import com.parse.ParseFile;

/**
 * Holds a single ParseFile in a public field that its getter and setter also read and write.
 */
public class ParsePlayableFile {

    public ParseFile parseFile;

    public ParseFile getParseFile() {
        return parseFile;
    }

    public void setParseFile(ParseFile parseFile) {
        this.parseFile = parseFile;
    }
}
