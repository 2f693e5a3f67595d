package wcds.dbi;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main class as its own process, as a person starts it, on the test run's
 * classpath.
 */
public class JavaProcess
{
	public static Process start( Map<String, String> env, String input, Class<?> mainClass,
		String... args ) throws IOException
	{
		List<String> command = new ArrayList<String>();
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass.getName());
		for (String arg : args)
		{
			command.add(arg);
		}
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (env != null)
		{
			builder.environment().putAll(env);
		}
		Process process = builder.start();
		if (input != null)
		{
			process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		}
		process.getOutputStream().close();
		return process;
	}

	/**
	 * Runs the program to its end and returns its exit code and output as "rc\noutput".
	 */
	public static String run( Map<String, String> env, String input, Class<?> mainClass,
		String... args ) throws Exception
	{
		Process process = start(env, input, mainClass, args);
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(60, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			throw new AssertionError("still running: " + output);
		}
		return process.exitValue() + "\n" + output;
	}
}
