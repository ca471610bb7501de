// Stand-in for the Facebook SDK's Profile (a type only: nobody is logged in).
package com.facebook;

public final class Profile {
}
