// Stand-in for the support library's FragmentManager and FragmentTransaction (not served here): the framework's own.
package android.support.v4.app

typealias FragmentManager = android.app.FragmentManager
typealias FragmentTransaction = android.app.FragmentTransaction
