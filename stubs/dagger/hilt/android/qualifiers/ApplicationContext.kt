// Stand-in for Hilt's qualifier: Hilt is served only as an AAR, which Maven can't use.
package dagger.hilt.android.qualifiers

annotation class ApplicationContext
