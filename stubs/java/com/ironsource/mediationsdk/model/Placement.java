// Stand-in for IronSource's com.ironsource.mediationsdk.model.Placement.
package com.ironsource.mediationsdk.model;

public class Placement {
}
