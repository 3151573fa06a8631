/*
 * Declares an interface with no members, so implementers need provide nothing.
 */
package com.dalvator.supercoaching.features.pay

interface PayOrderRepository {

}
