/*
 * Empty marker interface; it declares no members for implementers to provide.
 */
package com.ixvatix.membership.network.data

interface CommonData {

}
