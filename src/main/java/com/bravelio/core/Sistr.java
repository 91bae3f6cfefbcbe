/*
 * Holds one command string of the form type:name(key=value;...) and converts both ways. Two
 * constructors build the text from a type character, a name and an argument map; the third parses
 * text back into those parts. Every change runs buildString or parseString, and on failure reset
 * clears all fields, so getString then returns an empty string and getName returns null.
 */
package com.bravelio.core;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Sistr {
    private PrivateUtilities _util = new PrivateUtilities();

    public char getType() {
        return _type;
    }

    private char _type;

    public String getName() {
        return _name;
    }

    private String _name;
    private String _string = null;
    private Map<String, String> _arguments = new HashMap<String, String>();
    private static final Pattern _sistrPattern = Pattern.compile(Constants.SISTR.VALIDATION);

    public Sistr(char type, String name) {
        _util.setLogPrefix("SISTR");

        _type = type;
        _arguments = new HashMap<String, String>();
        _name = name;

        if(!buildString()) {
            _util.error("Could not build string!");
            reset();
        }
    }

    public Sistr(char type, String name, Map<String, String> arguments) {
        _util.setLogPrefix("SISTR");

        _type = type;
        // Keeps the caller's map itself rather than a copy, so addArgument later writes into that
        // same map.
        _arguments = arguments;
        _name = name;

        if(!buildString()) {
            _util.error("Could not build string!");
            reset();
        }
    }

    public Sistr(String string) {
        _util.setLogPrefix("SISTR");

        _string = string;
        if(!parseString()) {
            _util.error("Could not parse string: " + string);
            reset();
        }
    }

    public Map<String, String> getArguments() {
        return _arguments;
    }

    public String getString() {
        if(_string == null) {
            return "";
        }
        return _string;
    }

    public void addArgument(String key, String value) {
        _arguments.put(key, value);

        if(! buildString()) {
            _util.error("Could not build string!");
            reset();
        }
    }

    private void reset() {
        _type = '\0';
        _name = null;
        _arguments = new HashMap<String, String>();
        _string = null;
    }

    private boolean buildString() {
        // Builds only when a type is set and the name is non-empty; otherwise returns false and
        // the caller resets.
        if((_type != '\0') && (! _name.isEmpty())) {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(_type).append(":").append(_name).append("(");

            // Pairs appear in HashMap iteration order, not insertion order, and each is followed
            // by ';', e.g. "c:sleep(mode=1;)".
            if(! _arguments.isEmpty()) {
                for (Map.Entry<String, String> entry : _arguments.entrySet()) {
                    stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
                }
            }

            _string = stringBuilder.append(")").toString();
            return true;
        }

        return false;
    }

    private boolean parseString() {
        if(_string.length() < 3 || _string.indexOf(':') < 1) { return false; }

        String[] headerBody = _string.split("[:]", 2);
        _type = headerBody[0].charAt(0);

        // If there is no open parenthesis, we are a very small SISTR - try to return filled-in values for this!.
        if(! headerBody[1].contains("(")) {
            _name = headerBody[1];
            return true;
        }

        // Drops the last character, assumed to be ')'. For "c:sleep(mode=1;)" this leaves
        // "sleep(mode=1;" with name "sleep" and pieces ["mode=1"], since split drops the trailing
        // empty piece. For "c:ping()" the single piece "" has no '=' and ends the loop.
        String body = headerBody[1].substring(0, headerBody[1].length() - 1);
        String[] nameArgs = body.split("[(]", 2);
        _name = nameArgs[0];
        String[] arguments = nameArgs[1].split("[;]");
        for(String argument : arguments) {
            String[] argKeyVal = argument.split("[=]", 2);

            // Parsing stops at the first piece without '='; any pairs after it are not stored.
            if(argKeyVal.length < 2) { break; }

            _arguments.put(argKeyVal[0], argKeyVal[1]);
        }

        return true;
    }
}
