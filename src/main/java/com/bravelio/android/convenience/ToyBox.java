package com.bravelio.android.convenience;

import com.bravelio.android.convenience.enums.ToyType;
import com.bravelio.android.convenience.toys.SpecdrumsToy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ToyBox implements HasCoreBridgeListener {
    private static ToyBox _toyBox = null;
    private static CoreBridge _bridge = null;
    private List<HasToyBoxListener> _listeners = new ArrayList<>();
    private Map<Long, Toy> _toys = new HashMap<>();
    private Map<Long, Toy> _connectingToys = new HashMap<>();
    private Map<String, Map<ObjectType, Long>> _scannersByFilter = new HashMap<>();
    private Map<String, Long> _scannersByName = new HashMap<>();
    private ToyFilter _classicFilter = null;
    private List<String> _classicConnectingNames = new ArrayList<>();
    private PrivateUtilities _util = new PrivateUtilities();

    /**
     * If the SDK is not initialized, the error is logged and no bridge listener is registered, so
     * this instance receives no sistrs.
     */
    private ToyBox() {
        _util.setLogPrefix("TOY BOX");

        // get the bridge object
        _bridge = CoreBridge.getBridge();

        // make sure the SDK was initialized.  It should have been
        if (_bridge == null) {
            _util.error("SDK is not initialized!  Call BravelioUtilities.initSDK() first!");
        } else {
            _bridge.addListener(this);
        }
    }

    /**
     * Created on first use; every later call returns the same instance.
     */
    public static ToyBox getToyBox() {
        if (_toyBox == null) {
            _toyBox = new ToyBox();
        }
        return _toyBox;
    }

    /**
     * Compares names ignoring case.
     */
    public boolean toyConnected(String name) {
        for (Toy toy : _toys.values()) {
            if (toy.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void addListener(HasToyBoxListener listener) {
        // check if the listener object is NULL or not
        if (listener == null) {
            return;
        }

        // do not allow the listener to be added more than once.
        if (_listeners.contains(listener)) {
            return;
        }

        // add the listener.
        _listeners.add(listener);
    }

    public void removeListener(HasToyBoxListener listener) {
        // check if the Listener is null or not
        if (listener == null) {
            return;
        }

        // make sure the listener is already in the listeners list
        if (!_listeners.contains(listener)) {
            return;
        }

        // remove the listener
        _listeners.remove(listener);
    }

    public void lookForToys(ToyFilter filter) {
        // The scanner key is this map's toString(), so a filter with the same entries finds the
        // scanners started earlier. The map is copied, so later changes to the filter do not
        // change the recorded key.
        Map<String, String> params = new HashMap<>(filter.getParameters());

        // check to see if we're already scanning with these filters
        if (_scannersByFilter.containsKey(params.toString())) {
            // we're already looking for this type of toy, so stop those scanners before looking again.
            _util.error("Already looking for toys with that filter!");
            // Stops and destroys the old scanners for this key first, so the new set replaces them
            // instead of sitting beside them.
            stopLookingForToys(filter);
        }

        // make sure we have at least one object for each desired object type
        List<ObjectType> objectTypes = new ArrayList<>();

        // check for the prefixed parameter
        if (params.containsKey("prefixes")) {
            // split the comma separated list of prefixes into an array
            String[] prefixes = params.get("prefixes").split(",");

            // for each prefix, add the respective object type(s)
            for (String prefix : prefixes) {
                // Known hardware prefixes need a discover scanner, and "Bravelio" needs a classic
                // one. An unrecognised prefix adds no type. If no prefix matches, no object is
                // created, but the filter is still recorded with an empty map.
                switch (prefix) {
                    case "FB":
                    case "BB":
                    case "LM":
                    case "GB":
                    case "2B":
                    case "D2":
                    case "Q5":
                    case "SM":
                    case "GO":
                    case "SK":
                    case "SB":
                    case "SD":
                        objectTypes.add(ObjectType.DISCOVER);
                        break;
                    case "Bravelio":
                        _classicFilter = filter;
                        objectTypes.add(ObjectType.CLASSIC);
                        break;
                }
            }
        } else {
            // With no prefixes, for example after filterAnything, one discover scanner is used.
            objectTypes.add(ObjectType.DISCOVER);
        }

        // define a new list of object IDs
        Map<ObjectType, Long> objectIds = new HashMap<>();

        // create an object for each object type
        for (ObjectType type : objectTypes) {
            long[] objectIdBuff = new long[1];

            // Starts negative so that a type with no case counts as a failure.
            int error = -1;

            switch (type) {
                case DISCOVER:
                    error = _bridge.createObject(ObjectType.DISCOVER, objectIdBuff); break;
                case CLASSIC:
                    error = _bridge.createObject(ObjectType.CLASSIC, objectIdBuff); break;
            }

            // On failure, the objects created earlier in this loop are destroyed and the filter is
            // never recorded, so no half-built scanner set stays behind.
            if (error < 0) {
                _util.error("Could not create discover object: " + error);
                for (Map.Entry<ObjectType, Long> created : objectIds.entrySet()) {
                    _bridge.destroyObject(created.getKey(), created.getValue());
                }
                return;
            }

            // add the objectId to the list
            objectIds.put(type, objectIdBuff[0]);
        }

        // now we know we have them, keep a record of the object ID and the associated filter
        _scannersByFilter.put(params.toString(), objectIds);

        // for each object ID, request that it start looking for the desired toy
        for (Map.Entry<ObjectType, Long> entry : objectIds.entrySet()) {
            switch (entry.getKey()) {
                case DISCOVER:
                    // Discover sistrs go to the bridge without an object id. settoyfilter goes
                    // before lookfortoys so the scan starts with the filter already set.
                    Sistr setFilter = new Sistr('b', "settoyfilter", new HashMap<>(filter.getParameters()));

                    _bridge.sendSistr(setFilter);
                    Sistr lookForToys = new Sistr('b', "lookfortoys");

                    _bridge.sendSistr(lookForToys);
                    break;
                case CLASSIC:
                    // save this entry to the _scannersByName, too
                    _scannersByName.put("classic", entry.getValue());
                    Sistr lookForClassicToys = new Sistr('b', "btscanstart");
                    // Classic scan commands are addressed to the classic object's id.
                    _bridge.sendSistr(lookForClassicToys, entry.getValue());
                    break;
            }
        }
    }

    /**
     * A null filter does nothing, since there is no key to look up.
     */
    public void stopLookingForToys(ToyFilter filter) {
        // check if the a ToyFilter object was provided
        if (filter == null) {
            // as no filter object was provided, then we don't have any way
            // tell which toy type to stop looking for.
            return;
        }

        Map<String, String> params = new HashMap<>(filter.getParameters());

        // check to see if we do indeed have object that are looking for the provided set of filters (converted
        // to a string).
        if (!_scannersByFilter.containsKey(params.toString())) {
            _util.error("Not looking for toys with that filter!");
            return;
        }

        // request to stop looking for toys for each scanner object
        for (Map.Entry<ObjectType, Long> entry : _scannersByFilter.get(params.toString()).entrySet()) {
            Sistr stopLookingForToysSistr;

            if (entry.getKey() == ObjectType.CLASSIC) {
                stopLookingForToysSistr = new Sistr('b', "btscanstop");
            } else {
                stopLookingForToysSistr = new Sistr('b', "stoplookfortoys");
            }

            // The stop sistr is sent before the object is destroyed.
            _bridge.sendSistr(stopLookingForToysSistr);

            // destroy the object
            _bridge.destroyObject(entry.getKey(), entry.getValue());
        }

        // remove the object/filter pairing from the list of pairings
        _scannersByFilter.remove(params.toString());
    }

    public void readyToy(String name) {
        // a toy with a name has been found nearby.  initialize it!

        // check for a null name (won't be able to find that)
        if (name == null) {
            return;
        }

        // Keys in _scannersByName are upper-case. handleToyFound and handleClassicToyFound
        // upper-case the found name before matching.
        name = name.toUpperCase();

        // classic toy special handling
        if (name.startsWith("BRAVELIO-")) {
            // Classic names are queued and picked up by handleClassicToyFound. Calling this twice
            // with the same name queues it twice.
            _classicConnectingNames.add(name);
            ToyFilter filter = new ToyFilter();
            filter.filterTypes(new String[]{"Bravelio"});
            _classicFilter = filter;
            lookForToys(filter);
            return;
        }

        // make sure we're not already looking for this toy
        if (_scannersByName.containsKey(name)) {
            _util.error("Already readying toy: " + name);
            return;
        }

        long[] objectIdBuff = new long[1];

        // create a Discover object for this toy, as we will need to subscribe for discovery events
        int error = _bridge.createObject(ObjectType.DISCOVER, objectIdBuff);

        // make sure the object was created
        if (error < 0) {
            _util.error("Could not create discover object: " + error);
            return;
        }

        // set the discover object to find only the one toy
        _scannersByName.put(name, objectIdBuff[0]);
        ToyFilter filter = new ToyFilter();
        // The full toy name is used as the only prefix.
        filter.filterTypes(new String[] { name });
        Sistr setFilter = new Sistr('b', "settoyfilter", new HashMap<>(filter.getParameters()));

        _bridge.sendSistr(setFilter);
        Sistr lookForToys = new Sistr('b', "lookfortoys");

        _bridge.sendSistr(lookForToys);
    }

    public void putAwayToy(Toy toy) {
        // don't allow any toy to be putaway more than once.  That would be bad.
        if (!_toys.containsKey(toy.getNativeToy())) {
            _util.log("Could not put unknown toy away: " + toy.getName());
            return;
        }

        // tell the toys DALObject to disconnect it
        Sistr disconnectToy = new Sistr('b', "disconnecttoy");

        toy.sendSistr(disconnectToy);
    }

    public void putAwayToy(String name) {
        Toy toyToPutAway = null;

        for (Toy toy : _toys.values()) {
            // The match is exact and case-sensitive, unlike toyConnected, and the first match
            // wins.
            if (toy.getName().equals(name)) {
                toyToPutAway = toy;
                break;
            }
        }

        // don't allow any toy to be putaway more than once.  That would be bad.
        if (toyToPutAway == null) {
            _util.log("Could not put unknown toy away: " + name);
            return;
        }

        if (!_toys.containsKey(toyToPutAway.getNativeToy())) {
            _util.log("Could not put unknown toy away: " + toyToPutAway.getName());
            return;
        }

        // tell the toys DALObject to disconnect it
        Sistr disconnectToy = new Sistr('b', "disconnecttoy");

        toyToPutAway.sendSistr(disconnectToy);
    }

    /**
     * The answer arrives later as a "getpairedclassic" sistr, which handleGetPaired passes to the
     * listeners.
     */
    public void getPairedClassicDevices() {
        Sistr getPaired = new Sistr('b', "getpairedclassic");

        _bridge.sendSistr(getPaired);
    }

    @Override
    public void receivedSistr(long nativeToy, Sistr sistr) {
        // make sure the SISTR's name isn't NULL
        if (sistr.getName() == null) {
            return;
        }

        // handle the sistr
        switch (sistr.getName()) {
            case "toyfound":
                handleToyFound(sistr);
                break;
            case "btscanfound":
                handleClassicToyFound(sistr);
                break;
            case "toychangedstate":
                // Integer.parseInt throws NumberFormatException if "state" is missing or not
                // numeric.
                int intState = Integer.parseInt(sistr.getArguments().get("state"));
                handleToyChangedState(nativeToy, intState);
                break;
            case "getpairedclassic":
                handleGetPaired(sistr);
                break;
            default:
                // Other sistrs are routed to the toy registered under the sender's native object
                // id.
                if (_toys.containsKey(nativeToy)) {
                    if (_toys.get(nativeToy) != null) {
                        _toys.get(nativeToy).deliverSistr(sistr);
                    } else {
                        _util.error("Got a message from a toy that isn't ready yet!");
                    }
                } else {
                    // should never happen
                    _util.error("Got a message from an unknown toy!");
                }
                break;
        }
    }

    @Override
    public void receivedApiCommandResponse(long nativeToy, byte deviceId, byte commandId, byte[] data, byte sequence) {
        if (_toys.containsKey(nativeToy)) {
            if (_toys.get(nativeToy) != null) {
                _toys.get(nativeToy).deliverApiCommandResponse(deviceId, commandId, data, sequence);
            } else {
                _util.error("Received an API Command Response from a toy that isn't ready yet!");
            }
        } else {
            // should never happen
            _util.error("Received an API Command Response from an unknown toy!");
        }
    }

    @Override
    public void receivedApiCommandFailure(long nativeToy, byte deviceId, byte commandId, byte responseCode, byte sequence) {
        if (_toys.containsKey(nativeToy)) {
            if (_toys.get(nativeToy) != null) {
                _toys.get(nativeToy).deliverApiCommandFailure(deviceId, commandId, responseCode, Constants.MRSP.getStatusDescription(responseCode), sequence);
            } else {
                _util.error("Received an API Command Failure from a toy that isn't ready yet!");
            }
        } else {
            // should never happen
            _util.error("Received an API Command Failure from an unknown toy!");
        }
    }

    private void handleToyFound(Sistr sistr) {

        // read the discovery string
        DiscoveryInfo info = new DiscoveryInfo(sistr.getArguments().get("ds"));

        // check for the discovery object associated with the name
        String name = info.getName();
        if (!_scannersByName.containsKey(name.toUpperCase())) {
            // we're not readying this toy, so just announce that it was found
            List<HasToyBoxListener> listeners = new ArrayList<>(_listeners);

            for (HasToyBoxListener listener : listeners) {
                listener.toyFound(name, info.getRssi(), info.getPower());
            }
        } else {
            // We are specifically looking for this toy... time to ready it!!
            long disObjId = _scannersByName.get(name.toUpperCase());
            long[] nObjIdBuff = new long[1];

            // If the native object cannot be created, the discover scanner stays registered and
            // running, so a later toyfound for the same name tries again.
            int error = _bridge.createObject(ObjectType.NATIVE_TOY, nObjIdBuff);

            if (error < 0) {
                List<HasToyBoxListener> listeners = new ArrayList<>(_listeners);

                for (HasToyBoxListener listener : listeners) {
                    listener.readyToyFailed(name);
                }

                return;
            }

            // send a stop looking for toys sistr first
            Sistr stopLookingForToys = new Sistr('b', "stoplookfortoys");

            _bridge.sendSistr(stopLookingForToys);

            // destroy the discover object
            _bridge.destroyObject(ObjectType.DISCOVER, disObjId);

            // remove the toy from the named toy objects list
            _scannersByName.remove(name.toUpperCase());

            switch (info.getType()) {
                case SPECDRUMS:
                    SpecdrumsToy specdrums = new SpecdrumsToy(nObjIdBuff[0], info);

                    // The toy is registered under its native object id before connecttoyds is
                    // sent, so the state changes it triggers are recognised.
                    _toys.put(nObjIdBuff[0], specdrums);

                    Sistr connectToySistr = new Sistr('b', "connecttoyds");
                    connectToySistr.addArgument("ds", info.getString());

                    _bridge.sendSistr(connectToySistr, nObjIdBuff[0]);
                    break;
                default:
                    _util.error("Unknown toy type: " + info.getType());
            }
        }
    }

    private void handleGetPaired(Sistr sistr) {
        List<String> pairedDevices = new ArrayList<>();

        if (sistr.getArguments().containsKey("commaseparatednames")) {
            String commaSeparatedDevices = sistr.getArguments().get("commaseparatednames");

            // Arrays.asList gives a fixed-size list. An empty string yields one empty name. A
            // missing key yields an empty list.
            pairedDevices = Arrays.asList(commaSeparatedDevices.split(","));
        }

        for (HasToyBoxListener listener : new ArrayList<>(_listeners)) {
            listener.pairedClassicDevices(pairedDevices);
        }
    }

    private void handleClassicToyFound(Sistr sistr) {
        // read the discovery string
        DiscoveryInfo info = new DiscoveryInfo(sistr.getArguments().get("ds"));

        // check for the discovery object associated with the name
        String name = info.getName().toUpperCase();
        // The name is compared upper-case because readyToy stored classic names that way.
        if (!_classicConnectingNames.contains(name)) {
            // this toy is not one that we will ever want to initialize
            return;
        }

        // remove this device as soon as we find it.  It's done.
        _classicConnectingNames.remove(name);

        // get the discovery object
        long disObjId = _scannersByName.get("classic");
        long[] nObjIdBuff = new long[1];

        // create a corresponding native object
        int error = _bridge.createObject(ObjectType.NATIVE_TOY, nObjIdBuff);

        if (error < 0) {
            List<HasToyBoxListener> listeners = new ArrayList<>(_listeners);

            for (HasToyBoxListener listener : listeners) {
                listener.readyToyFailed(name);
            }

            return;
        }

        // send a stop looking for toys sistr first
        Sistr stopLookingForToys = new Sistr('b', "btscanstop");

        _bridge.sendSistr(stopLookingForToys);

        // destroy the discover object
        _bridge.destroyObject(ObjectType.DISCOVER, disObjId);

        // remove the toy from the named toy objects list
        _scannersByName.remove("classic");

        ToyType toyType = info.getType();

        if (toyType == null) {
            _util.error("Toy type is null...  Something went wrong!");
            return;
        }

        // No classic type has a case, so every classic find ends in this log.
        switch (toyType) {
            default:
                _util.error("Unknown classic toy type: " + toyType);
                break;
        }
    }

    private void handleToyChangedState(long nativeToy, int intState) {
        // check if we even know about this toy
        if (_toys.containsKey(nativeToy)) {
            Toy nativeToyObject = _toys.get(nativeToy);

            _util.log(nativeToyObject.getName() + " entered state " + String.valueOf(intState));

            // setup a default handler that will just update the toys state
            switch (intState) {
                case Constants.TOY.STATE.DISCONNECTED:
                case Constants.TOY.STATE.DISCONNECTING:
                    // A disconnect counts as a put-away only when the toy is not in
                    // _connectingToys. A toy still in that map falls through and is reported as a
                    // failed ready.
                    if (!_connectingToys.containsKey(nativeToy)) {
                        // remove the toy from our list
                        _toys.remove(nativeToy);

                        // announce that this toy was successfully put away
                        List<HasToyBoxListener> listeners = new ArrayList<>(_listeners);

                        for (HasToyBoxListener listener : listeners) {
                            listener.toyPutAway(nativeToyObject.getName());
                        }
                        break;
                    }

                    // a toy that drops while still connecting failed to connect, so fall through
                case Constants.TOY.STATE.FAILED_CONNECT:
                    _toys.remove(nativeToy);
                    _connectingToys.remove(nativeToy);

                    // this could be a classic toy, so kill the filter.
                    if (nativeToyObject.getName().startsWith("Bravelio-")) {
                        // Passing a null _classicFilter returns early, so repeating this is
                        // harmless.
                        stopLookingForToys(_classicFilter);
                        _classicFilter = null;
                    }

                    // failed to connect, so announce that we were unable to ready the toy
                    List<HasToyBoxListener> listeners = new ArrayList<>(_listeners);

                    for (HasToyBoxListener listener : listeners) {
                        listener.readyToyFailed(nativeToyObject.getName());
                    }
                    break;
                case Constants.TOY.STATE.CONNECTED:
                    _connectingToys.remove(nativeToy);

                    // this could be a classic toy, so kill the filter.
                    if (nativeToyObject.getName().startsWith("Bravelio-")) {
                        stopLookingForToys(_classicFilter);
                        _classicFilter = null;
                    }

                    // wait for a second just in case this update is too soon
                    try {
                        // Blocks the thread delivering this callback for one second before init
                        // and toyReady.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // initialize the toy
                    nativeToyObject.init();

                    // successfully "readied" the toy, so announce that fact
                    listeners = new ArrayList<>(_listeners);

                    for (HasToyBoxListener listener : listeners) {
                        listener.toyReady(nativeToyObject);
                    }
                    break;
                case Constants.TOY.STATE.MAIN_APP_CORRUPT:
                    _connectingToys.remove(nativeToy);

                    // the toy is corrupted. announce the news.
                    for (HasToyBoxListener listener : new ArrayList<>(_listeners)) {
                        listener.toyCorrupt(nativeToyObject);
                    }
                    break;
            }

            // set the toys state once the specific handler is done
            nativeToyObject.setState(intState);
        } else {
            // This should never happen
            _util.error("An unknown toy (" + nativeToy + ") changed state (" + intState + ")!");
        }
    }
}
