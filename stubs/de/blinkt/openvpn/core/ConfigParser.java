/*
 * Stand-in for the OpenVPN library's ConfigParser: reads the options of an OpenVPN config and makes
 * a profile with one Connection per "remote" line.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {

    private final List<String[]> options = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(";")) {
                // Each line is split only on whitespace, whereas the library's parser also handles
                // quoted arguments and inline blocks such as <ca>.
                options.add(line.split("\\s+"));
            }
        }
    }

    public VpnProfile convertProfile() {
        VpnProfile profile = new VpnProfile();
        String port = "1194";
        List<String[]> remotes = new ArrayList<>();
        for (String[] option : options) {
            if (option[0].equals("port") && option.length > 1) port = option[1];
            else if (option[0].equals("nobind")) profile.mNobind = true;
            else if (option[0].equals("remote") && option.length > 1) remotes.add(option);
        }
        profile.mConnections = new Connection[remotes.size()];
        for (int i = 0; i < remotes.size(); i++) {
            Connection connection = new Connection();
            connection.mServerName = remotes.get(i)[1];
            connection.mServerPort = remotes.get(i).length > 2 ? remotes.get(i)[2] : port;
            profile.mConnections[i] = connection;
        }
        return profile;
    }
}
