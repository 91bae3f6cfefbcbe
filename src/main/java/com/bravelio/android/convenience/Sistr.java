package com.bravelio.android.convenience;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * ********************************************************************************
 * <p/>
 * This class defines what a SISTR is.  It can be constructed using a string of
 * appropriate sistr format, or it can be built using the other constructor.
 * <p/>
 * Note: This class is used in native CoreBridge C code.  Changes to this class should be done carefully as they
 * will impact the JNI calls to the native library.
 * <p/>
 * ********************************************************************************
 */
public class Sistr
{

    // Pattern matching for sistr format.  It must contain at least one :, then it may have 0 or more
    // arguments contained in () each argument must be in the format argument=value;
    private static final Pattern _sistrPattern = Pattern.compile("^[a-zA-Z]:.+([(]([^;=]+=[^;=]+;)*[)]){0,1}$");
    private PrivateUtilities _util;

    /**
     * Type 0 marks a Sistr that failed to build or parse and was reset.
     */
    private char _type; // cannot be null only!
    private String _name; // cannot be null or empty at all!
    private Map<String, String> _arguments = new HashMap<String, String>();
    /**
     * Stays null until built or parsed, and getString then returns "".
     */
    private String _string = null;


    /**
     * Get the type associated with this event
     *
     * @return type of event
     */
    public char getType()
    {
        return _type;
    }

    /**
     * Get the name of this event
     *
     * @return name of event
     */
    public String getName()
    {
        return _name;
    }


    /**
     * Constructor using type, name.
     *
     * @param type character associated with type of event
     * @param name string associated with name of event
     */
    public Sistr(char type, String name)
    {
        _util = new PrivateUtilities();
        _util.setLogPrefix("SISTR");

        _type = type;
        // A fresh map is created so this Sistr never shares its argument store.
        _arguments = new HashMap<String, String>(); // empty store
        _name = name; //if this fails, we will reset

        // Build the string now
        if (!buildString())
        {
            _util.error("Could not build string!");

            reset();
        }
    }

    /**
     * Build the sistr from the component parts.  This can be used so you do not have to build the string yourself.
     *
     * @param type       single character for event
     * @param name       name of event
     * @param parameters string map of parameters to go with the event
     */
    public Sistr(char type, String name, Map<String, String> parameters)
    {
        _util = new PrivateUtilities();
        _util.setLogPrefix("SISTR");

        _type = type;
        // The caller's map is kept as is, not copied. Later addArgument calls therefore change it
        // too.
        _arguments = parameters;
        _name = name; //if this fails, we will reset

        // Build the string now
        if (!buildString())
        {
            _util.error("Could not build string!");

            reset();
        }
    }

    /**
     * Initialize the sistr using single line string.
     * If not string, the method will not setup the sistr entry type and name.
     *
     * @param string single line string of sistr
     */
    public Sistr(String string)
    {
        _util = new PrivateUtilities();
        _util.setLogPrefix("SISTR");

        // Only this constructor parses. The others build the string from type, name and arguments.
        _string = string;

        // Parse this now
        if (!parseString())
        {
            _util.error("Could not parse string: " + string);

            reset();
        }
    }

    /**
     * Return an existing string
     *
     * @return parameters for event, returned in a map format
     */
    public Map<String, String> getArguments()
    {
        return _arguments;
    }


    /**
     * Get the string associated with this event
     *
     * @return single line string associated with this event
     */
    public String getString()
    {
        return (_string == null) ? "" : _string;
    }


    /**
     * Add a new parameter to this event.
     *
     * @param argument name of argument
     * @param value    value associated with argument
     */
    public void addArgument(String argument, String value)
    {
        // Rebuilding after each put keeps getString in step. On a reset Sistr (type 0) the rebuild
        // fails, and reset discards the new argument again.
        _arguments.put(argument, value);

        // Rebuild the string
        if (!buildString())
        {
            _util.error("Could not build string!");

            reset();
        }
    }


    /**
     * This is the state callers see after any failed build or parse: type 0, null name, no
     * arguments, and getString returning "".
     */
    private void reset()
    {
        _type = 0;
        _name = null;
        _arguments = new HashMap<String, String>(); // empty store

        _string = null;
    }

    private boolean buildString()
    {
        boolean success = false;

        // Needs a nonzero type and a non-empty name. Parentheses are always written, so
        // "b:setlogs()" has no arguments and "b:setlogs(enable=1;)" has one. Argument order
        // follows HashMap iteration and is not fixed.
        if ((_type != 0) && (!_name.isEmpty()))
        {
            StringBuilder sb = new StringBuilder();
            sb.append(_type).append(":").append(_name);
            sb.append("(");

            if (!_arguments.isEmpty())
            {
                // add arguments to the string
                for (Map.Entry<String, String> argument : _arguments.entrySet())
                {
                    // Keys and values are written unescaped. A value containing '=' or ';' would
                    // change how the string parses back.
                    sb.append(argument.getKey()).append("=").append(argument.getValue()).append(";");
                }
            }

            sb.append(")");
            _string = sb.toString();

            success = true;            
        }

        return success;
    }

    private boolean parseString()
    {
        boolean success = false;
        // "x:a" is the shortest accepted form. ":ab" and "x:" are rejected. Only the first
        // character becomes the type, so "ab:c" gives type 'a'.
        if (_string.length() >= 3 && _string.indexOf(':') > 0) //minimum format for sistr is x:a
        {
            // Split first character with the rest of it
            String[] types = _string.split("[:]", 2);
            // expect s:sdf()
            _type = types[0].charAt(0); // get 1st char as the type

            if (types[1].contains("(")) // does it have any arguments?
            {
                // we expect at least 1 argument
                String rest = types[1].substring(0, types[1].length() - 1); // get rid of trailing )
                String[] events = rest.split("[(]", 2); // chop on the (
                _name = events[0]; // get the event

                String[] args = events[1].split("[;]"); // get the arguments

                // Get the arguments now
                for (String arg : args)
                {
                    // The limit of 2 lets values contain '='. The first piece without '=' stops
                    // parsing, and any later arguments are dropped. For "r:x()" this yields no
                    // arguments.
                    String[] p = arg.split("[=]", 2);
                    // expect name=value or nothing at all
                    if (p.length >= 2)
                    {
                        _arguments.put(p[0], p[1]);
                    }
                    else break;
                }
            }
            else
            {
                _name = types[1]; // everything after :
            }

            success = true;
        }

        return success;
    }
}
