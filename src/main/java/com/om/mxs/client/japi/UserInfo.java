/*
 * Holds the connection details for one vault login: server addresses, transport protocol, cluster
 * id, vault name, user and password. Each value is set once by a constructor and read back through
 * a plain getter.
 */
package com.om.mxs.client.japi;

import java.io.Serializable;

@Deprecated
public class UserInfo implements ConnectionDetails, Serializable {

  private static final long serialVersionUID = 3847903704266503363L;

  private String[] addresses;
  /**
   * Only the five-argument constructor keeps this "arpc" default; the other two overwrite it.
   */
  private String   protocol   = "arpc";
  private String   clusterId;
  private String   vault;
  private String   user;
  private String   password;


  public UserInfo(String addresses, String clusterId, String vault, String user, String password) {
    // Splits on commas with no trimming, so "a, b" gives "a" and " b"; a null string throws
    // NullPointerException.
    this.addresses = addresses.split(",");
    this.clusterId = clusterId;
    this.vault     = vault;
    this.user      = user;
    this.password  = password;
  }
  
  public UserInfo(String addresses, String protocol, String clusterId, String vault, String user, String password) {
    this.addresses = addresses.split(",");
    this.protocol  = protocol;
    this.clusterId = clusterId;
    this.vault     = vault;
    this.user      = user;
    this.password  = password;
  }

  public UserInfo(String[] addresses, String protocol, String clusterId, String vault, String user, String password) {
    // The caller's array is stored by reference and getAddresses returns it, so changes on either
    // side show through.
    this.addresses = addresses;
    this.protocol  = protocol;
    this.clusterId = clusterId;
    this.vault     = vault;
    this.user      = user;
    this.password  = password;
  }


  public String[] getAddresses() {
    return this.addresses;
  }

  public String getProtocol() {
    return this.protocol;
  }

  public String getClusterId() {
    return this.clusterId;
  }

  public String getVault() {
    return this.vault;
  }

  public String getUser() {
    return this.user;
  }

  public String getPassword() {
    return this.password;
  }

}
