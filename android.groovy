// The Android side of the Maven build, run by gmavenplus before compiling: puts each AAR's classes
// on the class path, makes R and the resource apk with aapt, writes each library's R, loads the
// Kotlin Android extensions plugin into this compiler and tells Robolectric where the app is.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def target = new File(project.build.directory)
def main = new File(project.basedir, 'src/main')
def eachEntry = { File zip, Closure action ->
    new ZipFile(zip).withCloseable { z -> z.entries().findAll { !it.directory }.each { action(it.name, z.getInputStream(it).bytes) } }
}

// Maven puts no AAR on a class path: each is unpacked and stands for its classes.jar
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def libraries = project.artifacts.findAll { it.type == 'aar' }.collect { artifact ->
    def dir = new File(target, "aar/${artifact.groupId}-${artifact.artifactId}")
    if (!dir.exists()) {
        eachEntry(artifact.file) { name, bytes ->
            def file = new File(dir, name)
            file.parentFile.mkdirs()
            // Debian's aapt reads ids in values only as items
            file.bytes = name ==~ /res\/values[^\/]*\/.*\.xml/ ? new String(bytes, 'UTF-8').replace('<id name=', '<item type="id" name=').getBytes('UTF-8') : bytes
        }
    }
    artifact.file = new File(dir, 'classes.jar')
    artifact.artifactHandler = jarHandler
    dir
}

def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$main/AndroidManifest.xml",
            '-I', '/usr/share/android-framework-res/framework-res.apk', '-J', generated.path,
            '-F', "$target/resources.ap_", '--output-text-symbols', target.path, '-A', "$main/assets", '-S', "$main/res"]
libraries.collect { new File(it, 'res') }.findAll { it.exists() }.each { aapt += ['-S', it.path] }
def process = aapt.execute()
process.waitForProcessOutput(System.out, System.err)
if (process.exitValue() != 0) throw new IllegalStateException('aapt failed')
project.addCompileSourceRoot(generated.path)
project.addCompileSourceRoot(new File(project.basedir, 'stubs').path)
project.addTestCompileSourceRoot(new File(project.basedir, 'host').path)

// Each library's R holds its own names with the ids that aapt gave the app
def symbols = [:]
new File(target, 'R.txt').eachLine { line -> def (kind, type, name, value) = line.split(' ', 4); symbols["$type $name"] = [kind, value] }
libraries.findAll { new File(it, 'R.txt').length() > 0 }.each { dir ->
    def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    def types = new TreeMap().withDefault { [] }
    new File(dir, 'R.txt').eachLine { line ->
        def (kind, type, name) = line.split(' ')
        def symbol = symbols["$type $name"]
        // a library's R.txt also names its own dependencies' resources, some left out here
        if (!symbol) return
        def (appKind, value) = symbol
        types[type] << "public static $appKind $name = ${appKind == 'int[]' ? 'new int[]' : ''}$value;"
    }
    def file = new File(generated, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = "package $pkg;\npublic final class R {\n" + types.collect { type, fields ->
        "public static final class $type {\n${fields.join('\n')}\n}"
    }.join('\n') + '\n}\n'
}

// kotlin-android-extensions is built for the embeddable compiler; kotlin-maven-plugin runs the plain one
def extensions = new File(target, 'android-extensions.jar')
if (!extensions.exists()) {
    def remapper = new Remapper() {
        String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name }
    }
    new ZipOutputStream(extensions.newOutputStream()).withCloseable { out ->
        eachEntry(new File(session.localRepository.basedir, "org/jetbrains/kotlin/kotlin-android-extensions/" +
                "${project.properties['kotlin.version']}/kotlin-android-extensions-${project.properties['kotlin.version']}.jar")) { name, bytes ->
            if (name.endsWith('.class')) {
                def writer = new ClassWriter(0)
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                bytes = writer.toByteArray()
            }
            out.putNextEntry(new ZipEntry(name))
            out.write(bytes)
            out.closeEntry()
        }
    }
}

// Robolectric finds the app's manifest, resources and assets through this file
def config = new File(project.build.outputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=${project.properties['app.package']}
"""
