package com.om.mxs.client.japi;

import com.om.mxs.client.Client;
import com.om.mxs.util.OID;

import java.util.ArrayList;

public class Utils {

  private Utils() {
    /* Cannot be instantiated */
  }

  /**
   * @param vault - the input vault. Must not be null.
   * @return the vault client. This method exists for exceptional cases where having the actual client object is required. For instance this can be useful to build an OmniNet object with
   *          multiple vault clients. The getClient method of Vault objects should be used for all other cases.
   */
  public static Client getVaultClient(Vault vault) {
    if (vault == null) {
      throw new IllegalArgumentException("Invalid vault (null)");
    }

    return vault.getClient();
  }

  @Deprecated
  public static Client.ConnectionInfo toConnectionInfo(UserInfo user) {
    // Addresses are copied into a new list. The cluster id string is parsed by OID.
    Client.ConnectionInfo info = new Client.ConnectionInfo();
    info.addresses = new ArrayList<>();
    for (String ip : user.getAddresses()) {
      info.addresses.add(ip);
    }
    info.clusterId = new OID(user.getClusterId());
    info.protocol  = user.getProtocol();
    info.datastore = user.getVault();
    info.user      = user.getUser();
    info.password  = user.getPassword();

    // Only the first address is checked, so an empty address array throws
    // ArrayIndexOutOfBoundsException here. Any other first address leaves internal at its default.
    if (user.getAddresses()[0].equals("localfsnode")) {
       info.internal = false;
    }



    return info;
  }


  public static Attribute toAttribute(com.om.mxs.client.Attribute attribute) {
    return new Attribute(attribute);
  }

  public static com.om.mxs.client.Attribute getInternalAttribute(Attribute attribute) {
    return attribute.getInternalAttribute();
  }

}
