package org.jalrenor.mc.environment;

import com.jalrenor.sysconf.SysLayout;

import java.io.File;
import java.nio.file.Path;

import lombok.RequiredArgsConstructor;

/**
 * Entry point to the on-disk layout of the "mc" service. Every path comes from one SysLayout built
 * from the home directory.
 */
public class JfmcFileSystemLayout {
    /**
     * Service id used in the product SysLayout
     */
    private static final String SERVICE_NAME = "mc";

    private final VarFs var;

    public JfmcFileSystemLayout(Path home) {
        // The single SysLayout is shared by VarFs and all its sub-views, so they all resolve
        // against the same home directory.
        SysLayout sysLayout = new SysLayout(home.toFile(), SERVICE_NAME);
        var = new VarFs(sysLayout);
    }

    public VarFs var() {
        return var;
    }

    /**
     * Common base of the layout views. It holds the shared SysLayout and resolves subpaths against
     * its directories.
     */
    @RequiredArgsConstructor
    private abstract static class BaseFs {
        protected final SysLayout sysLayout;

        /**
         * Resolves {@code subPath} against absolute {@code base}.
         * Guards against path escaping by restricting absolute paths.
         *
         * @param base    absolute base path
         * @param subPath relative subpath, should not start (and normally should not contain) forward slashes to
         *                guard against full filesystem access
         * @return {@code base} expanded with {@code subPath}
         * @throws IllegalArgumentException if {@code subPath} starts with '/'
         */
        Path resolve(File base, String subPath) {
            // Extra validation of relative path
            if (subPath.startsWith("/")) {
                throw new IllegalArgumentException("Subpath cannot start with '/' to avoid illegal file system access");
            }
            // A relative subPath is appended to base. For example, base /srv/data with "db/x"
            // gives /srv/data/db/x.
            return base.toPath().resolve(subPath);
        }
    }

    /**
     * Top-level view. The bootstrap, etc and work sub-views are created once here and reused by
     * their getters.
     */
    public static class VarFs extends BaseFs {
        private final BootstrapFs bootstrap;
        private final EtcFs etc;
        private final WorkFs work;

        private VarFs(SysLayout sysLayout) {
            super(sysLayout);

            bootstrap = new BootstrapFs(sysLayout);
            etc = new EtcFs(sysLayout);
            work = new WorkFs(sysLayout);
        }

        /**
         * Returns path to $SERVICE_BACKUPS_DIR
         *
         * @return {@link Path} to $SERVICE_BACKUPS_DIR
         */
        public Path backup() {
            return sysLayout.getServiceBackup().toPath();
        }

        /**
         * Returns resolved path to $SERVICE_BACKUPS_DIR
         *
         * @param path path to be resolved against $SERVICE_BACKUPS_DIR
         * @return {@link Path} resolving {@code path} against $SERVICE_BACKUPS_DIR
         */
        public Path backup(String path) {
            return resolve(sysLayout.getServiceBackup(), path);
        }

        public BootstrapFs bootstrap() {
            return bootstrap;
        }

        /**
         * Resolves {@code path} against $SERVICE_DATA_DIR
         *
         * @param path path to be resolved against $SERVICE_DATA_DIR
         * @return {@link Path} corresponding to $SERVICE_DATA_DIR/{@code path}
         */
        public Path data(String path) {
            return resolve(sysLayout.getServiceData(), path);
        }

        public EtcFs etc() {
            return etc;
        }

        /**
         * Resolves {@code path} against $PRODUCT_LOG_DIR
         *
         * @param path path to be resolved against $PRODUCT_LOG_DIR
         * @return {@link Path} corresponding to $PRODUCT_LOG_DIR/{@code path}
         */
        public Path logs(String path) {
            return logs().resolve(path);
        }

        /**
         * Returns $PRODUCT_LOG_DIR
         *
         * @return {@link Path} to $PRODUCT_LOG_DIR
         */
        public Path logs() {
            return sysLayout.getProductLog().toPath();
        }

        /**
         * Resolves {@code path} against $SERVICE_WORK_DIR
         *
         * @param path subpath to be resolved against $SERVICE_WORK_DIR
         * @return {@link Path} corresponding to $SERVICE_WORK_DIR/{@code path}
         */
        public Path work(String path) {
            return resolve(sysLayout.getServiceWork(), path);
        }

        public WorkFs work() {
            return work;
        }

        /**
         * Filesystem structure of bootstrap folder
         */
        public static class BootstrapFs extends BaseFs {
            /**
             * Public so other code can refer to the export file name; dataExport() builds its path
             * from this constant.
             */
            public static final String JFMC_DATA_EXPORT_TARBALL_FILENAME = "jfmcDataExport.tar.gz";

            private BootstrapFs(SysLayout sysLayout) {
                super(sysLayout);
            }

            /**
             * Returns path to $PRODUCT_VAR/bootstrap/mc/application.yaml
             *
             * @return {@link Path} to $PRODUCT_VAR/bootstrap/mc/application.yaml
             */
            Path applicationYaml() {
                // Fixed subpath under the product var directory, so the leading-slash check in
                // resolve always passes.
                return resolve(sysLayout.getProductVar(), "bootstrap/mc/application.yaml");
            }

            /**
             * Returns path to $PRODUCT_VAR/bootstrap/mc/application.yaml.template
             *
             * @return {@link Path} to $PRODUCT_VAR/bootstrap/mc/application.yaml.template
             */
            Path applicationYamlTemplate() {
                return resolve(sysLayout.getProductVar(), "bootstrap/mc/application.yaml.template");
            }

            /**
             * Returns path to $PRODUCT_VAR/bootstrap/mc/jfmcDataExport.tar.gz
             *
             * @return {@link Path} to $PRODUCT_VAR/bootstrap/mc/jfmcDataExport.tar.gz
             */
            public Path dataExport() {
                // Gives <product var>/bootstrap/mc/jfmcDataExport.tar.gz.
                return resolve(sysLayout.getProductVar(), "bootstrap/mc/" + JFMC_DATA_EXPORT_TARBALL_FILENAME);
            }
        }

        /**
         * Filesystem structure of work folder
         */
        public static class WorkFs extends BaseFs {
            /**
             * Paths under the service work directory.
             */
            private WorkFs(SysLayout sysLayout) {
                super(sysLayout);
            }

            /**
             * Returns path to $SERVICE_WORK_DIR/temp
             *
             * @return {@link Path} to $SERVICE_WORK_DIR/temp
             */
            Path temp() {
                return resolve(sysLayout.getServiceWork(), "temp");
            }

            /**
             * Resolves {@code path} against $SERVICE_WORK_DIR/temp
             *
             * @param path the subpath to be resolved against $SERVICE_WORK_DIR/temp
             * @return {@link Path} corresponding to $SERVICE_WORK_DIR/temp/{@code path}
             */
            public Path temp(String path) {
                // temp() is resolved on every call, so the result follows the current SysLayout
                // value.
                return temp().resolve(path);
            }
        }

        /**
         * Filesystem structure of etc folder
         */
        public static class EtcFs extends BaseFs {
            private final EtcJfmcServerFs jfmcServer;

            public EtcFs(SysLayout sysLayout) {
                super(sysLayout);
                // The nested server view is created once and shares this SysLayout.
                this.jfmcServer = new EtcJfmcServerFs(sysLayout);
            }

            /**
             * Returns path to $PRODUCT_ETC/system.yaml.
             *
             * @return {@link Path} to $PRODUCT_ETC/system.yaml
             */
            public Path systemYaml() {
                return resolve(sysLayout.getProductEtc(), "system.yaml");
            }

            public EtcJfmcServerFs jfmcServer() {
                return jfmcServer;
            }

            /**
             * Files under the service etc directory, as opposed to systemYaml(), which is under
             * the product etc directory.
             */
            public static class EtcJfmcServerFs extends BaseFs {
                public EtcJfmcServerFs(SysLayout sysLayout) {
                    super(sysLayout);
                }

                /**
                 * Returns path to $SERVICE_ETC/logback.xml
                 *
                 * @return {@link Path} to $SERVICE_ETC/logback.xml
                 */
                public Path logbackXml() {
                    return resolve(sysLayout.getServiceEtc(), "logback.xml");
                }
            }
        }
    }
}
