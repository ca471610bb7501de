// Stand-in for the Facebook SDK's GraphResponse (a type only: no data comes back).
package com.facebook;

public class GraphResponse {
}
