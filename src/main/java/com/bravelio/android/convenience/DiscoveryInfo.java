/*
 * Parses a slash-separated discovery string into name, identifier, signal strength, power and toy
 * type, keeping the whole string for getString.
 */
package com.bravelio.android.convenience;

import com.bravelio.android.convenience.enums.ToyType;

public class DiscoveryInfo
{
    private String _string;
    private String _name;
    private ToyType _type;
    private String _identifier;
    private int _rssi;
    private int _power;

    public String getName()
    {
        return _name;
    }

    public int getRssi()
    {
        return _rssi;
    }

    public ToyType getType()
    {
        return _type;
    }

    public String getIdentifier()
    {
        return _identifier;
    }

    public String getString()
    {
        return _string;
    }

    public int getPower()
    {
        return _power;
    }

    public DiscoveryInfo(String discoveryString)
    {
        _string = discoveryString;

        String[] components = discoveryString.split("[/]");
        // Cases fall through, so five parts set power, rssi, identifier and name, while two set
        // only the name; part 1 is never read.
        switch (components.length)
        {
            case 5:
                _power = Integer.parseInt(components[4]);
            case 4:
                _rssi = Integer.parseInt(components[3]);
            case 3:
                _identifier = components[2];
            case 2:
                _name = components[0];

                // The type comes from the text before the first hyphen; a name without one leaves
                // it null.
                int index = _name.indexOf('-');
                if (index >= 0)
                    _type = ToyType.valueFrom(_name.substring(0, index));
        }
    }
}
